/*
 * Maps a Boolean to one of two fixed labels; the private constructor limits instances to the four
 * shared constants.
 */
package solvedex.domod;

public class YesNoLabel implements java.util.function.Function<java.lang.Boolean,java.lang.String> 
{
  private final String yes, no;

  private YesNoLabel(String y, String n){yes=y;no=n;}

  @Override
  public String apply(Boolean t) {
    // A null argument throws NullPointerException on unboxing; YES_NULL yields null for false, and
    // YES_Blank yields an empty string.
    return t ? yes : no;
  }
  
  public static java.util.function.Function<java.lang.Boolean,java.lang.String> YES_NO
          = new YesNoLabel("YES", "NO");
  public static java.util.function.Function<java.lang.Boolean,java.lang.String> YES_NULL
          = new YesNoLabel("YES", null);
  public static java.util.function.Function<java.lang.Boolean,java.lang.String> Yes_No
          = new YesNoLabel("Yes", "No");
  public static java.util.function.Function<java.lang.Boolean,java.lang.String> YES_Blank
          = new YesNoLabel("YES", "");
}
