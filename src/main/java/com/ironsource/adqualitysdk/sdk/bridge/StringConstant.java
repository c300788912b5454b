/*
 * Holds a string constant in encoded form and prints it between two copies of a decoded delimiter.
 * The delimiter comes from a small grid cipher that works on pairs of characters under a shared
 * lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class StringConstant extends ConstantValue<String> {
  public StringConstant(String value, TaggedValue modifiedValue) {
    // The raw value is encoded before it reaches the base class, so the base class only ever holds
    // the encoded form.
    super(StringCodec.encode(value), modifiedValue);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(decodeWord((byte) 16, 1, "2").intern()).append(super.toString())
            .append(decodeWord((byte) 16, 1, "2").intern());
    return sb.toString();
  }

  private static char base = (char) 1;

  private static char[] charTable = new char[]{'"'};

  // Decodes an obfuscated string literal with a pairwise grid cipher.
  private static String decodeWord(byte keyBase, int rows, String dateB) {
    char[] charsB = (dateB != null) ? dateB.toCharArray() : null;
    synchronized (DecodeContext.lock) {
      char[] table = charTable;
      // Each char is read as a grid position, with row = ch / base and column = ch % base, and
      // table holds the grid row by row.
      char base = StringConstant.base;
      char[] result = new char[rows];

      // Поддержка нечётной длины
      int decryptLen = rows;
      if (rows % 2 != 0) {
        decryptLen = rows - 1;
        // The unpaired last char bypasses the grid and is only shifted down by keyBase.
        result[decryptLen] = (char) (charsB[decryptLen] - keyBase);
      }

      if (decryptLen > 1) {
        DecodeContext.index = 0;
        while (DecodeContext.index < decryptLen) {
          DecodeContext.ch1 = charsB[DecodeContext.index];
          DecodeContext.ch2 = charsB[DecodeContext.index + 1];

          // Identical chars in a pair skip the grid and are shifted by keyBase, like the odd tail.
          if (DecodeContext.ch1 == DecodeContext.ch2) {
            result[DecodeContext.index] = (char) (DecodeContext.ch1 - keyBase);
            result[DecodeContext.index + 1] = (char) (DecodeContext.ch2 - keyBase);
          } else {
            DecodeContext.row1 = DecodeContext.ch1 / base;
            DecodeContext.col1 = DecodeContext.ch1 % base;
            DecodeContext.row2 = DecodeContext.ch2 / base;
            DecodeContext.col2 = DecodeContext.ch2 % base;
            // In the same column, each char moves up one row with wrap-around. For example, with
            // base 3, chars 7 (row 2, col 1) and 1 (row 0, col 1) become table indices 4 and 7.
            if (DecodeContext.col1 == DecodeContext.col2) {
              DecodeContext.row1 = (DecodeContext.row1 + base - 1) % base;
              DecodeContext.row2 = (DecodeContext.row2 + base - 1) % base;
              int c1Idx = DecodeContext.row1 * base + DecodeContext.col1;
              int c2Idx = DecodeContext.row2 * base + DecodeContext.col2;
              result[DecodeContext.index]     = table[c1Idx];
              result[DecodeContext.index + 1] = table[c2Idx];
            } else if (DecodeContext.row1 == DecodeContext.row2) {
              // In the same row, each char moves one column left, wrapping from column 0 to column
              // base - 1.
              DecodeContext.col1 = (DecodeContext.col1 + base - 1) % base;
              DecodeContext.col2 = (DecodeContext.col2 + base - 1) % base;
              int c1Idx = DecodeContext.row1 * base + DecodeContext.col1;
              int c2Idx = DecodeContext.row2 * base + DecodeContext.col2;
              result[DecodeContext.index]     = table[c1Idx];
              result[DecodeContext.index + 1] = table[c2Idx];
            } else {
              // Otherwise the pair marks two corners of a rectangle, and each char takes the
              // other's column.
              int c1Idx = DecodeContext.row1 * base + DecodeContext.col2;
              int c2Idx = DecodeContext.row2 * base + DecodeContext.col1;
              result[DecodeContext.index]     = table[c1Idx];
              result[DecodeContext.index + 1] = table[c2Idx];
            }
          }
          DecodeContext.index += 2;
        }
      }

      return new String(result);
    }
  }


}
