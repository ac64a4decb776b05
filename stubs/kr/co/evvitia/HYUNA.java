// Stand-in for the VoiceText speaker engine HYUNA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HYUNA extends VTEngine {
}
