// Stand-in for the VoiceText speaker engine MARU (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class MARU extends VTEngine {
}
