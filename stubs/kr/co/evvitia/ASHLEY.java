// Stand-in for the VoiceText speaker engine ASHLEY (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class ASHLEY extends VTEngine {
}
