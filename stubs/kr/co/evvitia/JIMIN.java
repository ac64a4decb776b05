// Stand-in for the VoiceText speaker engine JIMIN (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class JIMIN extends VTEngine {
}
