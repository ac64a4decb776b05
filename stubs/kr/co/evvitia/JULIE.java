// Stand-in for the VoiceText speaker engine JULIE (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class JULIE extends VTEngine {
}
