// Stand-in for the VoiceText speaker engine LIANG (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class LIANG extends VTEngine {
}
