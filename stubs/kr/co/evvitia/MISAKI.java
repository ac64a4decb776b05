// Stand-in for the VoiceText speaker engine MISAKI (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class MISAKI extends VTEngine {
}
