// Stand-in for the VoiceText speaker engine RYO (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class RYO extends VTEngine {
}
