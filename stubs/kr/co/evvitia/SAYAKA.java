// Stand-in for the VoiceText speaker engine SAYAKA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class SAYAKA extends VTEngine {
}
