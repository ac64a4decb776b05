// Stand-in for the VoiceText speaker engine HARUKA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HARUKA extends VTEngine {
}
