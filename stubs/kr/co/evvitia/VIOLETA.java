// Stand-in for the VoiceText speaker engine VIOLETA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class VIOLETA extends VTEngine {
}
