// Stand-in for the VoiceText speaker engine HONG (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HONG extends VTEngine {
}
