// Stand-in for the VoiceText speaker engine GYURI (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class GYURI extends VTEngine {
}
