package com.lanbevia.runaengine.epub;

/**
 * Mutable holder for a text string.
 */
class TextHolder {
  String value;
}
