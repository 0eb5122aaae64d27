/*
 * Static text helpers (repeat, replace, split, pixel-width line wrapping and UTF-8 conversion) sit
 * beside an instance that sends one HTTP POST. The constructor opens the connection, writes the
 * given bytes as the body and, on a 200 response, waits and opens the response stream that
 * getInputStream returns. getResponseCode and getResponseMessage read the open connection, so they
 * are used between construction and close, which closes and drops all three resources.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpPost
{ private HttpConnection connection;

    /**
     * Response body reader wrapping responseStream; it stays null unless the server answered 200.
     */
    private DataInputStream input;

    private StreamReader responseStream;

  public HttpPost() {}

  /**
   * A count of zero or less gives an empty string.
   */
  public static String repeatChar(char c, int count) {
    StringBuffer buf = new StringBuffer();
    for (int j = 0; j < count; j++) {
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Replaces non-overlapping matches left to right: replaceAll("a-b-c", "-", "+") gives "a+b+c".
   */
  public static String replaceAll(String input, String search, String replacement) {
    int startFrom = 0;
    int indexOfPart;
    StringBuffer stringBuffer = new StringBuffer();
    while ((indexOfPart = input.indexOf(search, startFrom)) >= 0) {
      stringBuffer.append(input.substring(startFrom, indexOfPart));
      stringBuffer.append(replacement);
      startFrom = indexOfPart + search.length();
    }
    stringBuffer.append(input.substring(startFrom));
    return stringBuffer.toString();
  }



  /**
   * Empty pieces are kept: split("a,,b", ",") gives "a", "", "b", a source ending in the delimiter
   * gives a trailing "", and a source without it gives itself as the only element.
   */
  public static String[] split(String source, String delim) {
    String str = source;
    Vector v = new Vector();
    String[] parts = null;
    for (int idx = str.indexOf(delim); idx >= 0; idx = str.indexOf(delim)) {
      v.addElement(new String(str.substring(0, idx)));
      str = str.substring(idx + delim.length());
    }
    v.addElement(new String(str));
    parts = new String[v.size()];
    if (v.size() > 0) {
      for (int i = 0; i < v.size(); i++) {
        parts[i] = (String) v.elementAt(i);
      }
    }
    else {
      return parts;
    }
    return parts;
  }

  /**
   * Finds the positions at which the given text is broken into lines.
   * @param str String - the text to wrap
   * @param f TextFont - the font used to measure characters
   * @param startX int - width already taken on the first line
   * @param allowForceBreak boolean - whether the first word may be broken at a character
   * instead of being moved to the next line
   * @param limitWidth int - maximum line width
   * @return short[] - index of the last character of each line, or null if no break is needed
   */
  public static short[] wrapText(String str, TextFont f, int startX, boolean allowForceBreak, int limitWidth) {

    // runs of spaces and of other characters, each with the index of its last character
    Vector indices = new Vector();
    // Only the space character counts as white space; "ab  cd" becomes three runs: a word ending
    // at 1, spaces ending at 3 and a word ending at 5.
    if (str.length() != 0)
    { StringBuffer searchChars = new StringBuffer();
      searchChars.append(' ');
      String whiteSpace = searchChars.toString();
      boolean charIsWhiteSpace, isWhiteSpace = (whiteSpace.indexOf(str.charAt(0)) != -1);
      int len = str.length();
      FlagCount info;
      for (int i = 1; i < len; i++) {
        charIsWhiteSpace = (whiteSpace.indexOf(str.charAt(i)) != -1);
        if (isWhiteSpace != charIsWhiteSpace) {
          info = new FlagCount(isWhiteSpace, i - 1);
          isWhiteSpace = charIsWhiteSpace;
          indices.addElement(info);
        }
      }
      info = new FlagCount(isWhiteSpace, str.length() - 1);
      indices.addElement(info);
    }
    Vector breaks = new Vector();
    FlagCount fc;
    // lw is the width of the current line so far, trueLW the width of the current run, and wsw is
    // set after a break at a space so following spaces take no width.
    int start =  0, lw, trueLW, wordsOnLine = 0, lastChar, wsw = 0;
    lw = startX;
    boolean firstPassThrough = true;
    int len = indices.size();
    for (int h = 0; h < len; h++)
    { fc = (FlagCount) indices.elementAt(h);
      wordsOnLine++;
      trueLW = 0;
      lastChar = fc.lastIndex + 1;
      for (int x = start; x < lastChar; x++)
      { char ch = str.charAt(x);
        int nextPixel = f.charWidth(ch);
        if (ch == ' ')
        { if (wsw != 0)  // spaces following a break at a space take no width
            nextPixel = 0;
        }
        else
          wsw = 0;
        trueLW += nextPixel;
        // On overflow, a space run breaks just before this character; a word that is alone on its
        // line breaks inside itself unless it is on the first line without allowForceBreak;
        // otherwise the whole word moves down and carries its measured width.
        if ((lw + nextPixel) > limitWidth)
        { if (fc.flag == true)
          { breaks.addElement(new Integer((x - 1)));
            lw = nextPixel;
          }
          else if (wordsOnLine == 1)
          { if (firstPassThrough == false || allowForceBreak == true)
            { breaks.addElement(new Integer(x - 1));
              lw = nextPixel;
            }
            else
            { breaks.addElement(new Integer(start - 1));
              lw = trueLW;
            }
          }
          else
          { breaks.addElement(new Integer(start - 1));
            lw = trueLW;
          }
          if (ch == ' ')
          { lw = 0;
            wsw = 1;
            wordsOnLine = 0;
          }
          else
            wordsOnLine = 1;
          firstPassThrough = false;
        }
        else
          lw += nextPixel;
      }
      start = fc.lastIndex + 1;
    }
    indices.removeAllElements();
    // With every character 2 pixels wide, a limit of 10 and startX 0, "ab  cd" fits up to "c" at
    // 10, "d" overflows, so the break goes before the word at index 3 and the result is 3, 5.
    if (breaks.size() == 0)
      return null;
    short[] lines = new short[breaks.size() + 1];
    len = breaks.size();
    for (int i = 0; i < len; i++)
    { lines[i] = (short)((Integer)breaks.elementAt(i)).intValue();
    }
    breaks.removeAllElements();
    // The last entry always closes the final line at the string's last index.
    lines[lines.length - 1] = (short)Math.max(0,str.length()-1);
    return lines;
  }

  /**
   * Decodes length bytes from offset; a two-byte sequence such as C3 A9 gives (0x03 << 6) | 0x29 =
   * 0xE9.
   */
  public static String decodeUtf8(byte[] buf, int offset, int length) {
    StringBuffer sb = new StringBuffer();
    sb.ensureCapacity(buf.length);
    for (int i = offset; i < offset + length; i++) {
      if ((buf[i] & 0x80) == 0) {
        sb.append((char) buf[i]);
      }
      else if ((buf[i] & 0xE0) == 0xC0) {
        sb.append((char) (((buf[i++] & 0x1F) << 6) | (buf[i] & 0x3F)));
      }
      else if ((buf[i] & 0xF0) == 0xE0) {
        sb.append((char) (((buf[i++] & 0x0F) << 12) | ((buf[i++] & 0x3F) << 6) | (buf[i] & 0x3F)));
      }
      else if ((buf[i] & 0xF8) == 0xF0) {
        // a character outside the basic plane: its surrogate pair
        int codePoint = (((buf[i++] & 0x07) << 18) | ((buf[i++] & 0x3F) << 12)
            | ((buf[i++] & 0x3F) << 6) | (buf[i] & 0x3F)) - 0x10000;
        // For F0 9F 98 80 the code point 0x1F600 less 0x10000 is 0xF600, which gives the pair D83D
        // and DE00.
        sb.append((char) (0xD800 | (codePoint >> 10))).append((char) (0xDC00 | (codePoint & 0x3FF)));
      }
      else {
        // Any other lead byte, including a stray continuation byte, becomes one '?'.
        sb.append('?');
      }
    }
    return sb.toString();
  }

  /**
   * Encodes each char in one to three bytes; 0xE9 becomes C3 A9, and a surrogate pair comes out as
   * two three-byte sequences, one for each char.
   */
  public static byte[] encodeUtf8(String value) {
    int ch = 0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      final int MASK = 0x3F;
      for (int i = 0, length = value.length(); i < length; i++) {
        ch = value.charAt(i) & 0xFFFF;
        if (ch >= 0 && ch < 0x80) {
          baos.write((byte) ch);
        }
        else if ((ch > 0x7F) && (ch < 0x800)) {
          baos.write((byte) (0xC0 | ((ch >>> 6) & 0x1F)));
          baos.write((byte) (0x80 | (ch & MASK)));
        }
        else if ((ch > 0x7FF) && (ch < 0x10000)) {
          baos.write((byte) (0xE0 | ((ch >>> 12) & 0x0F)));
          baos.write((byte) (0x80 | ((ch >>> 6) & 0x3F)));
          baos.write((byte) (0x80 | (ch & MASK)));
        }
        else if ((ch > 0xFFFF) && (ch < 0xFFFFF)) {
          baos.write((byte) (0xF0 | ((ch >>> 18) & 0x07)));
          baos.write((byte) (0x80 | ((ch >>> 12) & 0x3F)));
          baos.write((byte) (0x80 | ((ch >>> 6) & 0x3F)));
          baos.write((byte) (0x80 | (ch & MASK)));
        }
      }
      baos.flush();
    } catch (Exception ex) { }
    return baos.toByteArray();
  }

  public int getResponseCode() throws IOException {
    return connection.getResponseCode();
  }

  public String getResponseMessage() throws IOException {
    return connection.getResponseMessage();
  }

  /**
   * Closes the connection, then the reader and its stream, and nulls all three, so a second call
   * finds nothing to close.
   */
  public synchronized void close() throws IOException
  {
    if (connection != null) {
      connection.close();
    }
    if (input != null) {
      input.close();
    }
    if (responseStream != null) {
      responseStream.close();
    }
    connection = null;
    input = null;
    responseStream = null;

  }

  public DataInputStream getInputStream() {
    return input;
  }

  /**
   * Posts output as the request body and, when the answer is 200, leaves the response reader open
   * for getInputStream.
   */
  public HttpPost(String url, byte[] output) throws Exception
  { OutputStream out = null;

    // The body is written unchanged, so the caller's bytes must already be laid out with this
    // boundary.
    String boundaryString = new String("----------V2ymHFg03ehbqgZCaKO6jy");

    // the third failed attempt is passed on to the caller
    int i = 0;
    while(i < 5) {
      try
      {
        connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
        connection.setRequestMethod(HttpConnection.POST);
        out = connection.openOutputStream();
        out.write(output);
        out.flush();
        out.close();
      }
      catch (Exception ex)
      {
        // Each close is wrapped separately so a null or broken stream or connection cannot replace
        // the exception being handled.
        try { out.close(); } catch (Exception closing) { }
        try { connection.close(); } catch (Exception closing) { }
        if (i == 2) {
          throw ex;
        }
        else {
          i++;
          continue;
        }
      }
      // Reached only after the body was written without error; a failure skips it through
      // continue.
      break;
    }
    int responseCode = connection.getResponseCode();
    // Any other status leaves input null, so getInputStream returns null.
    if (responseCode == HttpConnection.HTTP_OK) {
      Thread.sleep(700);
      if (ServiceLocator.getDeviceInfo().getWtkEmulator())
      {
        Thread.sleep(1000);
      }
      input = new DataInputStream(responseStream = new StreamReader(connection.openInputStream()));
    }

  }
}
