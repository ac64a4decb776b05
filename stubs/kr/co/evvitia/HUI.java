// Stand-in for the VoiceText speaker engine HUI (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HUI extends VTEngine {
}
