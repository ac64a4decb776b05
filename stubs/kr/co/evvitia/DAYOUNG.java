// Stand-in for the VoiceText speaker engine DAYOUNG (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class DAYOUNG extends VTEngine {
}
