package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.util.MultiMap;
import com.intellij.docker.agent.util.ParametersListParser;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects values of command line options and prints them back in a normalized docker CLI form.
 * This is the reverse of what {@link CliParserBase} does when it parses args into a command.
 *
 * The normalizing logic is:
 * 1. values are grouped by {@link Option}
 * 2. all values of one option are joined into one line, unless the option prefers one value per line
 * 3. values containing spaces are escaped
 */
public class NormalizedCommandLine {
  private final MultiMap<Option, String> myGrouped = new MultiMap<>();
  private final Set<Option> myOneValuePerLineOptions = new HashSet<>();
  private final Set<Option> myOptionsWithEqualsSeparator = new HashSet<>();

  public NormalizedCommandLine() {
  }

  public void forceNameEqualsValueFormat(Option opt) {
    myOptionsWithEqualsSeparator.add(opt);
  }

  /**
   * String values are escaped when they contain a space. Numeric overloads store the plain decimal
   * text.
   */
  public void registerOneValue(Option option, String value) {
    myGrouped.putValue(option, encodeSpaces(value));
  }
  public void registerOneValue(Option option, int value) {
    myGrouped.putValue(option, String.valueOf(value));
  }
  public void registerOneValue(Option option, long value) {
    myGrouped.putValue(option, String.valueOf(value));
  }

  /**
   * An option with an optional argument set to {@code true} is printed by its name only,
   * otherwise the value is printed after the option name.
   */
  public void registerOneValue(Option option, boolean value) {
    // A true flag with an optional argument is stored as an empty value, and groupByOptions trims
    // it down to the bare name. False, or a flag with a required argument, prints as "--opt false"
    // or "--opt true".
    if (option.hasOptionalArg() && value) {
      // optional arguments are printed without a value, just a name of the option
      myGrouped.putValue(option, "");
    }
    else {
      myGrouped.putValue(option, String.valueOf(value));
    }
  }

  public void registerMany(Option option, String[] value) {
    for (String next : value) {
      myGrouped.putValue(option, encodeSpaces(next));
    }
  }

  /**
   * Makes every value of the given option be printed as a separate line instead of joining them into one line.
   */
  protected void preferOneValuePerLine(Option opt) {
    myOneValuePerLineOptions.add(opt);
  }

  public List<String> groupByOptions() {
    return groupByOptions(option -> true);
  }

  public List<String> groupByOptions(Predicate<Option> optionsFilter) {
    List<String> result = new LinkedList<>();

    // The filter only hides options from this result; their values stay registered for later
    // calls.
    for (Map.Entry<Option, Collection<String>> entry : myGrouped.getEntries()) {
      Option nextOption = entry.getKey();
      if (!optionsFilter.test(nextOption)) continue;

      // Options without a short name print their long form: short "e" gives "-e", while long-only
      // "env" gives "--env".
      String optionKey = nextOption.getOpt() == null ? "--" + nextOption.getLongOpt() : "-" + nextOption.getOpt();
      // Only options passed to forceNameEqualsValueFormat use "=", e.g. "--env=A=1"; all others
      // use a space, e.g. "--env A=1".
      String keyValueSeparator = myOptionsWithEqualsSeparator.contains(nextOption) ? "=" : " ";

      // makes a list ( --<name> <value> )  { --env PATH=1 , --env PATH=2 , --env PATH=3 , ...}
      List<String> pieces = entry.getValue().stream()
        .map(val -> optionKey + keyValueSeparator + val)
        .map(String::trim) // in case of optional argument there is no value at all, trim trailing space
        .collect(Collectors.toList());

      // Otherwise all pieces of one option become a single result entry. Values "A=1" and "B=2" of
      // --env give one entry, "--env A=1 --env B=2", instead of two.
      if (myOneValuePerLineOptions.contains(nextOption)) {
        result.addAll(pieces);
      }
      else {
        result.add(String.join(" ", pieces));
      }
    }

    return result;
  }

  private static @NotNull String encodeSpaces(String value) {
    // A null value is stored as the text "null", not skipped.
    if (value == null) return String.valueOf((Object)null);
    // Only a plain space triggers escaping here; a value with only a tab or a quote is stored
    // unchanged.
    if (value.contains(" "))
      return escape(value);
    return value;
  }

  /**
   * Escapes the given argument for a command line.
   * <p>
   * Double quotes are always escaped with backward slashes ({@code \"}).
   * If the result is empty, contains whitespaces or a {@code |}, it is additionally surrounded with double quotes ({@code "}),
   * and the trailing backward slashes are moved after the closing double quote.
   */
  @NotNull
  public static String escape(@NotNull CharSequence argument) {
    StringBuilder builder = new StringBuilder(argument);
    escapeQuotes(builder);
    if (builder.length() == 0 || containsWhitespaces(builder) || builder.indexOf("|") >= 0) {
      // trimTrailing truncates the builder in place, so the count is the length before minus the
      // length after. Example: a b\\ gives a count of 2 and ends up as "a b"\\ so the backslashes
      // are not read as escaping the closing quote.
      int numTrailingBackslashes = builder.length() - trimTrailing(builder).length();
      builder.insert(0, '"');
      builder.append('"');
      builder.append("\\".repeat(Math.max(0, numTrailingBackslashes)));
    }
    return builder.toString();
  }

  private static void escapeQuotes(@NotNull StringBuilder buf) {
    // The step of 2 skips the inserted backslash and the quote itself. A step of 1 would find the
    // same quote again and loop forever. Example: a"b becomes a\"b.
    for (int idx = 0; (idx = buf.indexOf("\"", idx)) >= 0; idx += 2) {
      buf.insert(idx, "\\");
    }
  }

  private static boolean containsWhitespaces(@Nullable CharSequence s) {
    if (s == null) return false;

    for (int i = 0; i < s.length(); i++) {
      if (Character.isWhitespace(s.charAt(i))) return true;
    }
    return false;
  }

  private static @NotNull StringBuilder trimTrailing(@NotNull StringBuilder builder) {
    // Returns the same builder, truncated. An all-backslash input is left empty.
    int index = builder.length() - 1;
    while (index >= 0 && builder.charAt(index) == '\\') index--;
    builder.setLength(index + 1);
    return builder;
  }

  /*
     Implementations of command line handlers that print options in docker CLI normalized form.
   */
  public static class SingleValuePrinter extends CliParserBase.SingleValueHandler<NormalizedCommandLine> {
    public SingleValuePrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleEachValue(String value) {
      getCmd().registerOneValue(getOption(), value);
    }
  }

  public static class IntegerValuePrinter extends CliParserBase.IntegerOptionHandler<NormalizedCommandLine> {
    public IntegerValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, value.intValue()));
    }
  }

  public static class LongValuePrinter extends CliParserBase.LongOptionHandler<NormalizedCommandLine> {
    public LongValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, value.longValue()));
    }
  }

  public static class DoubleValuePrinter extends CliParserBase.DoubleOptionHandler<NormalizedCommandLine> {
    /**
     * Up to six fractional digits with no trailing zeros: 2.0 prints as "2", 1.5 as "1.5",
     * 0.1234567 as "0.123457".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.######");
    public DoubleValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, FORMAT.format(value)));
    }
  }

  public static class BooleanValuePrinter extends CliParserBase.BooleanOptionHandler<NormalizedCommandLine> {
    public BooleanValuePrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleBooleanValue(boolean value) {
      getCmd().registerOneValue(getOption(), value);
    }
  }

  public static class StringListPrinter extends CliParserBase.StringListHandler<NormalizedCommandLine> {
    public StringListPrinter(Option option) {
      this(option, false);
    }
    public StringListPrinter(Option option, boolean preferSeparateLine) {
      super(option, (cmd, strings) -> {
        cmd.registerMany(option, strings);
        // Calling this on every handled value is harmless because the preference is kept in a set.
        if (preferSeparateLine) {
          cmd.preferOneValuePerLine(option);
        }
      });
    }
  }

  public static class MappedListPrinter extends CliParserBase.MappedListHandler<NormalizedCommandLine, String> {
    public MappedListPrinter(Option option) {
      super(
        option,
        String.class,
        Function.identity(),
        (cmd, strings) -> cmd.registerMany(option, strings)
      );
    }
  }

  public static class MemoryOptionPrinter extends CliParserBase.MemoryOptionHandler<NormalizedCommandLine> {
    public MemoryOptionPrinter(Option option) {
      super(option, null);
    }

    @Override
    protected void handleEachValue(String value) {
      parseMemory(value);
      // The value is only validated by parsing; the original text is printed as is.
      getCmd().registerOneValue(getOption(), value);
    }
  }

  public static class LabelListPrinter extends CliParserBase.LabelListHandler<NormalizedCommandLine> {
    public LabelListPrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleLabelsMap(Map<String, String> parsedMap) {
      parsedMap.forEach((key, value) -> {
        // A label with a null or empty value prints as its bare key: {a="", b="1"} gives "a" and
        // "b=1".
        String text = (value == null || value.length() == 0) ? key : key + "=" + value;
        getCmd().registerOneValue(getOption(), text);
      });
    }
  }

  public interface CliValidator {
    List<CliParserBase.OptionHandler<NormalizedCommandLine>> getHandlers();

    /**
     * Pass given options to CLI option handlers to validate them and get the normalized values.
     *
     * @throws ParseException if the CLI options could not be parsed.
     */
    @NotNull
    default NormalizedCommandLine tryValidateCliOptions(@NotNull String optionsLine) throws ParseException {
      // The line is split into tokens by ParametersListParser, then validated by the array
      // overload, which throws ParseException on bad input.
      NormalizedCommandLine line = tryValidateCliOptions(ParametersListParser.INSTANCE.parseToArray(optionsLine));
      return line;
    }

    @NotNull
    NormalizedCommandLine tryValidateCliOptions(String @NotNull [] tokens) throws ParseException;
  }
}
