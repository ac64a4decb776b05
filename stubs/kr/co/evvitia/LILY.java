// Stand-in for the VoiceText speaker engine LILY (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class LILY extends VTEngine {
}
