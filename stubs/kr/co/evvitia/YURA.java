// Stand-in for the VoiceText speaker engine YURA (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class YURA extends VTEngine {
}
