// Stand-in for the VoiceText speaker engine CHLOE (native): the shared VTEngine stand-in.
package kr.co.evvitia;

public class CHLOE extends VTEngine {
}
