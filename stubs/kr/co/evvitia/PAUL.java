// Stand-in for the VoiceText speaker engine PAUL (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class PAUL extends VTEngine {
}
