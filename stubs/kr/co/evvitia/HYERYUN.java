// Stand-in for the VoiceText speaker engine HYERYUN (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HYERYUN extends VTEngine {
}
