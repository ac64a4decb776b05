// Stand-in for the VoiceText speaker engine KATE (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class KATE extends VTEngine {
}
