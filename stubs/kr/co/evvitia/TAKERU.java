// Stand-in for the VoiceText speaker engine TAKERU (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class TAKERU extends VTEngine {
}
