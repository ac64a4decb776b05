// Stand-in for the VoiceText speaker engine SHOW (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class SHOW extends VTEngine {
}
