// Stand-in for the VoiceText speaker engine JUNWOO (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class JUNWOO extends VTEngine {
}
