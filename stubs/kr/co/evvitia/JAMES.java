// Stand-in for the VoiceText speaker engine JAMES (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class JAMES extends VTEngine {
}
