// Stand-in for the VoiceText speaker engine HIKARI (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class HIKARI extends VTEngine {
}
