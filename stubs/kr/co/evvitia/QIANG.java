// Stand-in for the VoiceText speaker engine QIANG (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class QIANG extends VTEngine {
}
