// Stand-in for the VoiceText SDK's IVTUtilDefine constants interface; the tree's classes that
// implement it read none of its constants.
package kr.co.evvitia.common;

public interface IVTUtilDefine {
}
