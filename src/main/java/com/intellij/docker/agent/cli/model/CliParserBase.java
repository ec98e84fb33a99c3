/*
 * Parses docker-style command-line arguments into a command object of type CMD using Apache
 * Commons CLI. A subclass supplies handlers from createAllHandlers, and doParse registers each
 * handler's Option and parses with a customized PosixParser. It then calls every handler's handle
 * in list order, so each one copies its values into the same result object. The nested handler
 * classes split this work into per-value conversion (numbers, memory sizes), whole-list conversion
 * (strings, mapped values, labels) and boolean flags, and report bad values as
 * IllegalOptionException. Leftover positional arguments make parsing fail.
 */
package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.util.DockerUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlin.text.StringsKt;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CliParserBase<
  CMD> {

  private static final Logger LOG = LoggerFactory.getLogger(CliParserBase.class);

  /**
   * Called at the start of every doParse; the same list both builds the Options and reads the
   * parsed line back, so each handler has to carry the Option it later looks up.
   */
  protected abstract List<OptionHandler<CMD>> createAllHandlers();

  /**
   * strict decides whether an unknown option aborts parsing or is only logged. Values that fail
   * conversion throw IllegalOptionException from the handlers, which is unchecked and not wrapped
   * in ParseException.
   */
  protected final void doParse(CMD result, String[] arguments, Boolean strict) throws ParseException {
    List<OptionHandler<CMD>> allHandlers = createAllHandlers();
    Options options = new Options();
    for (OptionHandler<CMD> handler : allHandlers) {
      options.addOption(handler.getOption());
    }
    PosixParser parser = new PosixParser() {
      @Override
      public void processArgs(Option opt, ListIterator<String> iter) throws ParseException {
        // Only options typed Boolean (BooleanOptionHandler sets that type) that also take an
        // optional argument get this peek. The next token is consumed as the value only if it is
        // exactly "true" or "false", so "--rm true" sets the value while "--rm image" leaves
        // "image" to be read as a positional argument.
        if (iter.hasNext() && opt.hasOptionalArg() && opt.getType() == Boolean.class) {
          String next = iter.next();
          // Stepping back puts the iterator where super.processArgs expects to start reading, or
          // leaves the token for later processing when it is not consumed.
          iter.previous();
          //@formatter:off
          if (next.equals(Boolean.TRUE.toString()) || next.equals(Boolean.FALSE.toString())) {
            super.processArgs(opt, iter);
          }
          //@formatter:on
        }
        else {
          super.processArgs(opt, iter);
        }
      }

      @Override
      protected void processOption(String arg, ListIterator<String> iter) throws ParseException {
        try {
          super.processOption(arg, iter);
        }
        catch (UnrecognizedOptionException ure) {
          // Outside strict mode the unknown token is dropped and parsing continues; a value that
          // followed it is not consumed with it, so it counts as a positional argument and fails
          // the check after parsing.
          if (strict == true) {
            throw ure;
          }

          // just ignore this unknown option
          LOG.info("Unknown option: {}", arg);
        }
      }

      @Override
      protected void burstToken(String token, boolean stopAtNonOption) {
        // Tokens with "=" keep the default splitting. Others are split into single characters, and
        // each one is re-passed as its own short option, so "-it" becomes "-i" and "-t". Because
        // every call sees one character, nothing after an option letter is taken as that option's
        // value.
        if (token.contains("=")) {
          super.burstToken(token, stopAtNonOption);
        }
        else {
          Arrays.stream(StringsKt.removePrefix(token, "-").split(""))
            .forEach(e -> super.burstToken("-" + e, stopAtNonOption));
        }
      }
    };

    // Handlers run only after the whole line is parsed, so each sees every occurrence of its
    // option wherever it appeared.
    CommandLine commandLine = parser.parse(options, arguments);
    for (OptionHandler<CMD> handler : allHandlers) {
      handler.handle(commandLine, result);
    }
    // Tokens that no option consumed end up here: one leftover "foo" gives "Unrecognized argument:
    // foo", and several are listed together. Handlers have already written into result, so a
    // failed parse can leave it partly filled.
    switch (commandLine.getArgList().size()) {
      case 0 -> {
        // ok
      }
      case 1 -> throw new ParseException("Unrecognized argument: " + commandLine.getArgList().get(0));
      default -> throw new ParseException("Unrecognized arguments: " + commandLine.getArgList());
    }
  }

  /**
   * Binds one Option to code that writes its values into the command object. handle is the entry
   * point and calls both hooks, so each subclass turns one of them into a no-op.
   */
  @SuppressWarnings("AbstractClassWithoutAbstractMethods")
  public static abstract class OptionHandler<CMD> {
    public OptionHandler(Option option) {
      myOption = option;
    }

    //--- GETTERS ---

    public Option getOption() {
      return myOption;
    }

    //--- CONTROL ---

    public void handle(CommandLine commandLine, CMD cmd) {
      // Stored before any hook runs so that getCmd works inside them; it stays set after handle
      // returns and is replaced on the next call.
      myCmd = cmd;
      // Looks the option up by its short name, falling back to the long name for long-only
      // options.
      String opt = myOption.getOpt() == null ? myOption.getLongOpt() : myOption.getOpt();
      if (commandLine.hasOption(opt)) {
        String[] optVals = commandLine.getOptionValues(opt);
        // handleOptionalValue always runs for a present option, getting the first value or null
        // for a bare flag; handleValueList runs after it only when there is at least one value. An
        // absent option triggers neither.
        boolean isOptionValuesEmpty = optVals == null || optVals.length == 0;
        handleOptionalValue(isOptionValuesEmpty ? null : optVals[0]);
        if (!isOptionValuesEmpty) {
          handleValueList(optVals);
        }
      }
    }

    protected abstract void handleValueList(String[] values);

    //--- COMMON ---

    protected CMD getCmd() {
      return myCmd;
    }

    //true --opt
    protected abstract void handleOptionalValue(String value);

    private final Option myOption;
    private CMD myCmd;
  }

  /**
   * Treats each value separately: an option given twice, such as -e A -e B, calls handleEachValue
   * once per value, in parse order.
   */
  @SuppressWarnings("AbstractClassWithoutAbstractMethods")
  public static abstract class SingleValueHandler<
    CMD> extends OptionHandler<CMD> {

    public SingleValueHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleOptionalValue(String value) {
      //do nothing
    }

    @Override
    protected final void handleValueList(String[] values) {
      for (String next : values) {
        handleEachValue(next);
      }
    }

    protected abstract void handleEachValue(String value);
  }

  /**
   * Receives all values of the option as one array through handleValueList, which subclasses
   * implement; the first-value hook is disabled.
   */
  @SuppressWarnings("AbstractClassWithoutAbstractMethods")
  public static abstract class ListHandler<
    CMD> extends OptionHandler<CMD> {

    public ListHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleOptionalValue(String value) {
      //do nothing
    }
  }

  @SuppressWarnings("AbstractClassWithoutAbstractMethods")
  public static abstract class BooleanOptionHandler<CMD> extends OptionHandler<CMD> {
    public BooleanOptionHandler(Option option) {
      super(option);
      // Typing the option as Boolean is what lets the parser in doParse take a following "true" or
      // "false" token as this option's value.
      option.setType(Boolean.class);
    }

    @Override
    protected final void handleValueList(String[] values) {
      //do nothing
    }

    /**
     * A bare flag gives true. Otherwise only the exact lowercase strings "true" and "false" are
     * accepted, so "false" yields false while "yes" or "TRUE" throws IllegalOptionException.
     */
    @Override
    protected void handleOptionalValue(String value) {
      //If the value is not explicitly present, it is treated as true
      boolean booleanValue = value == null || Optional.ofNullable(StringsKt.toBooleanStrictOrNull(value))
        .orElseThrow(() -> new IllegalOptionException(getOption(), value));
      handleBooleanValue(booleanValue);
    }

    protected abstract void handleBooleanValue(boolean value);
  }

  public static class BooleanOptionHandlerImpl<CMD> extends BooleanOptionHandler<CMD> {
    public BooleanOptionHandlerImpl(Option option, BiConsumer<? super CMD, ? super Boolean> setter) {
      super(option);
      mySetter = setter;
    }


    @Override
    protected void handleBooleanValue(boolean value) {
      mySetter.accept(getCmd(), value);
    }

    private final BiConsumer<? super CMD, ? super Boolean> mySetter;
  }

  public static class EachValueHandler<
    CMD> extends SingleValueHandler<CMD> {

    public EachValueHandler(Option option, BiConsumer<? super CMD, ? super String> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      mySetter.accept(getCmd(), value);
    }

    private final BiConsumer<? super CMD, ? super String> mySetter;
  }


  public static class StringListHandler<
    CMD> extends ListHandler<CMD> {
    public StringListHandler(Option option, BiConsumer<? super CMD, String[]> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      mySetter.accept(getCmd(), values);
    }

    private final BiConsumer<? super CMD, String[]> mySetter;
  }


  public static abstract class NumberOptionHandler<
    CMD, NUM> extends SingleValueHandler<CMD> {

    public NumberOptionHandler(Option option, BiConsumer<? super CMD, ? super NUM> setter) {
      super(option);
      mySetter = setter;
    }

    protected abstract NUM parseNumber(String value) throws NumberFormatException;

    /**
     * A value that fails to parse, such as "12x" or an integer outside the type's range, becomes
     * an IllegalOptionException naming the option and the raw value, and the setter is not called.
     */
    @Override
    protected final void handleEachValue(String value) {
      NUM num;
      try {
        num = parseNumber(value);
      }
      catch (NumberFormatException nfe) {
        throw new IllegalOptionException(getOption(), value);
      }
      mySetter.accept(getCmd(), num);
    }

    private final BiConsumer<? super CMD, ? super NUM> mySetter;
  }

  public static class IntegerOptionHandler<CMD> extends NumberOptionHandler<CMD, Integer> {
    public IntegerOptionHandler(Option option, BiConsumer<? super CMD, ? super Integer> setter) {
      super(option, setter);
    }

    @Override
    protected Integer parseNumber(String value) throws NumberFormatException {
      return Integer.parseInt(value);
    }
  }

  public static class LongOptionHandler<CMD> extends NumberOptionHandler<CMD, Long> {
    public LongOptionHandler(Option option, BiConsumer<? super CMD, ? super Long> setter) {
      super(option, setter);
    }

    @Override
    protected Long parseNumber(String value) throws NumberFormatException {
      return Long.parseLong(value);
    }
  }

  public static class DoubleOptionHandler<CMD> extends SingleValueHandler<CMD> {

    public DoubleOptionHandler(Option option, BiConsumer<? super CMD, ? super Double> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      double dbl;
      try {
        // Accepts every form Double.parseDouble does, including "1e3" and "NaN".
        dbl = Double.parseDouble(value);
      }
      catch (NumberFormatException nfe) {
        throw new IllegalOptionException(getOption(), value);
      }
      mySetter.accept(getCmd(), dbl);
    }

    private final BiConsumer<? super CMD, ? super Double> mySetter;
  }

  public static class MappedListHandler<
    CMD, VAL> extends ListHandler<CMD> {
    public MappedListHandler(
      Option option,
      Class<? extends VAL> resultsClass,
      Function<? super String, ? extends VAL> mapper,
      BiConsumer<? super CMD, VAL[]> setter) {
      super(option);
      mySetter = setter;
      myMapper = mapper;
      myValueClass = resultsClass;
    }

    @Override
    protected void handleValueList(String[] values) {
      // Runs once per parse with every value of the option, so the setter receives a single array
      // covering all occurrences.
      VAL[] mappedValues = DockerUtil.mapArray(values, myValueClass, myMapper);
      mySetter.accept(getCmd(), mappedValues);
    }

    private final BiConsumer<? super CMD, VAL[]> mySetter;
    private final Function<? super String, ? extends VAL> myMapper;
    private final Class<? extends VAL> myValueClass;
  }

  public static class MemoryOptionHandler<
    CMD> extends SingleValueHandler<CMD> {

    public MemoryOptionHandler(Option option, BiConsumer<? super CMD, ? super Long> memorySetter) {
      super(option);
      mySetter = memorySetter;
    }

    @Override
    protected void handleEachValue(String value) {
      mySetter.accept(getCmd(), parseMemory(value));
    }

    protected long parseMemory(String value) {
      // An empty string holds no digits, so it is rejected before any unit is stripped.
      if (value.isEmpty()) {
        throw new IllegalOptionException(getOption(), value);
      }
      // Lowercasing makes unit matching case-insensitive, so "512M" and "512m" both give
      // 536870912.
      value = value.toLowerCase(Locale.ENGLISH);
      Long ratio = null;
      // Two-letter units are tried first; otherwise "2gb" would match the single "b", leave "2g"
      // and fail to parse. Here "2gb" sets ratio 1073741824 and leaves "2".
      for (Map.Entry<String, String> nextEntry : LONG_UNTI_2_UNIT.entrySet()) {
        String longUnit = nextEntry.getKey();
        if (value.endsWith(longUnit)) {
          String shortUnit = nextEntry.getValue();
          ratio = MEMORY_UNIT_2_RATIO.get(shortUnit);
          value = value.substring(0, value.length() - longUnit.length());
        }
      }
      // Single-letter units are tried only when no two-letter unit matched; "b" means bytes, so
      // "512b" gives 512.
      if (ratio == null) {
        for (Map.Entry<String, Long> nextEntry : MEMORY_UNIT_2_RATIO.entrySet()) {
          String shortUnit = nextEntry.getKey();
          if (value.endsWith(shortUnit)) {
            ratio = nextEntry.getValue();
            value = value.substring(0, value.length() - shortUnit.length());
          }
        }
      }
      try {
        // A number with no unit is taken as bytes, and "2g" gives 2 × 1073741824 = 2147483648. A
        // fraction such as "1.5g" strips to "1.5", which Long.parseLong rejects, and the exception
        // then reports the stripped value.
        return ratio == null ? Long.parseLong(value) : Long.parseLong(value) * ratio;
      }
      catch (NumberFormatException e) {
        throw new IllegalOptionException(getOption(), value);
      }
    }

    private final BiConsumer<? super CMD, ? super Long> mySetter;

    /**
     * Powers of 1024: k is 2^10, m is 2^20 and g is 2^30.
     */
    private static final Map<String, Long> MEMORY_UNIT_2_RATIO = new HashMap<>();

    static {
      MEMORY_UNIT_2_RATIO.put("b", 1L);
      MEMORY_UNIT_2_RATIO.put("k", 1024L);
      MEMORY_UNIT_2_RATIO.put("m", 1048576L);
      MEMORY_UNIT_2_RATIO.put("g", 1073741824L);
    }

    /**
     * Maps each two-letter suffix to the single-letter key used in MEMORY_UNIT_2_RATIO.
     */
    private static final Map<String, String> LONG_UNTI_2_UNIT = new HashMap<>();

    static {
      LONG_UNTI_2_UNIT.put("kb", "k");
      LONG_UNTI_2_UNIT.put("mb", "m");
      LONG_UNTI_2_UNIT.put("gb", "g");
    }
  }

  public static abstract class LabelListHandler<
    CMD> extends ListHandler<CMD> {

    public LabelListHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValueList(String[] values) {
      final String SEPARATOR = "=";

      Map<String, String> result = new HashMap<>();
      for (String next : values) {
        // Splits at the first "=": "a=b=c" gives key a and value b=c, "flag" gives key flag with
        // an empty value, and "=x" throws because its key would be empty.
        int separatorIdx = next.indexOf(SEPARATOR);
        if (separatorIdx == 0) {
          //invalid key
          throw new IllegalOptionException(getOption(), next);
        }
        String key;
        String val;
        if (separatorIdx < 0) {
          //just key
          key = next;
          val = "";
        }
        else {
          key = next.substring(0, separatorIdx);
          val = next.substring(separatorIdx + SEPARATOR.length());
        }
        // A repeated key keeps the value that appears last.
        result.put(key, val);
      }

      handleLabelsMap(result);
    }

    protected abstract void handleLabelsMap(Map<String, String> map);
  }

  protected static class LabelListHandlerImpl<
    CMD> extends LabelListHandler<CMD> {
    public LabelListHandlerImpl(Option option,
                                Function<? super CMD, ? extends Map<String, String>> getter,
                                BiConsumer<? super CMD, ? super Map<String, String>> setter) {
      super(option);
      myGetter = getter;
      mySetter = setter;
    }

    @Override
    protected void handleLabelsMap(Map<String, String> map) {
      // Builds a new map in which labels already on the command come first and the parsed ones
      // overwrite equal keys. The map returned by the getter is left unmodified, and a null one
      // counts as empty.
      Map<String, String> result = new HashMap<>();
      Optional.ofNullable(myGetter.apply(getCmd())).ifPresent(result::putAll);
      result.putAll(map);
      mySetter.accept(getCmd(), result);
    }

    private final Function<? super CMD, ? extends Map<String, String>> myGetter;
    private final BiConsumer<? super CMD, ? super Map<String, String>> mySetter;
  }

  @SuppressWarnings({"ExceptionClassNameDoesntEndWithException", "ExceptionClassNameDoesntEndWithException"})
  public static class IllegalOptionException extends IllegalArgumentException {
    public IllegalOptionException(String message) {
      super(message);
    }

    public IllegalOptionException(Option option, String value) {
      // MessageFormat reads '' as a literal quote, so the text looks like: Error parsing value:
      // 'abc' for option 'm'.
      this(MessageFormat.format("Error parsing value: ''{0}'' for option ''{1}''", value, getDisplayName(option)));
      myOption = option;
    }

    public IllegalOptionException(Option option, String value, Throwable cause) {
      // The message shows the option's display name and the cause's message.
      this(MessageFormat.format("Error parsing value for option ''{1}'': {2}", value, getDisplayName(option), cause.getMessage()));
      myOption = option;
    }

    //--- GETTERS ---

    public Option getOption() {
      // Null when the exception was built with the message-only constructor.
      return myOption;
    }

    private static String getDisplayName(Option option) {
      // Prefers the short name and falls back to the long name for long-only options.
      return Optional.ofNullable(option.getOpt()).orElseGet(option::getLongOpt);
    }

    private Option myOption;
  }

  public static Option.Builder builder13() {
    // With no short name, the option is known only by the long name the caller sets on the
    // builder.
    return builder13(null);
  }

  public static Option.Builder builder13(@NonNls String shortOpt) {
    return Option.builder(shortOpt);
  }
}
