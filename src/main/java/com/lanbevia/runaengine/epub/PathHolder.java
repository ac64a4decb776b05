/*
 * Mutable holder for one string, read and written directly.
 */
package com.lanbevia.runaengine.epub;

class PathHolder {
  String value;
}
