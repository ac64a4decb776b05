// Stand-in for the VoiceText speaker engine HUGH (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HUGH extends VTEngine {
}
