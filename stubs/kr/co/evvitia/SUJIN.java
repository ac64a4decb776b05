// Stand-in for the VoiceText speaker engine SUJIN (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class SUJIN extends VTEngine {
}
