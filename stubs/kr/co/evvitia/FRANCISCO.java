// Stand-in for the VoiceText speaker engine FRANCISCO (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class FRANCISCO extends VTEngine {
}
