// Stand-in for the VoiceText speaker engine GLORIA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class GLORIA extends VTEngine {
}
