// Stand-in for the VoiceText speaker engine SENA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class SENA extends VTEngine {
}
