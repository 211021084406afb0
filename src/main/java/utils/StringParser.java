package utils;

import org.apache.commons.lang.StringUtils;

/**
 * Reads a string token by token, the tokens being the parts between the delimiters.
 */
public class StringParser {

  private String[] tokens;
  private int position = 0;

  public StringParser(String string, String delimiter) {
    tokens = StringUtils.splitByWholeSeparatorPreserveAllTokens(string, delimiter);
  }

  /**
   * Returns the next token and moves past it when the whole token matches the regex; otherwise
   * returns null and stays at the same token.
   */
  public String getTokenIfMatches(String regex) {
    if (position < tokens.length && tokens[position].matches(regex)) {
      return tokens[position++];
    }
    return null;
  }

}
