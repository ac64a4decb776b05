// Stand-in for the VoiceText SDK's IVTDefine constants interface; the tree's classes that implement
// it read none of its constants.
package kr.co.evvitia.comm;

public interface IVTDefine {
}
