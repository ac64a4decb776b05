// Stand-in for the VoiceText speaker engine JIHUN (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class JIHUN extends VTEngine {
}
