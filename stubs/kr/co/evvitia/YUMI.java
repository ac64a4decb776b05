// Stand-in for the VoiceText speaker engine YUMI (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class YUMI extends VTEngine {
}
