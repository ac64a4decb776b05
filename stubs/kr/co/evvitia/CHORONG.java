// Stand-in for the VoiceText speaker engine CHORONG (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class CHORONG extends VTEngine {
}
