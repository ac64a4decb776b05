// Stand-in for the VoiceText speaker engine BRIDGET (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class BRIDGET extends VTEngine {
}
