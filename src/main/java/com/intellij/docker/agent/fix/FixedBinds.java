/*
 * Replaces Jackson's handling of docker-java Binds: the class annotation sends every FixedBinds
 * value to the nested deserializer. That deserializer reads the whole JSON value as a tree, parses
 * each non-null element's text with FixedBindParser and wraps the results in a new FixedBinds.
 */
package com.intellij.docker.agent.fix;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.NullNode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Binds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * {@link Binds} whose elements are deserialized with {@link FixedBindParser}
 * instead of the standard bind parser. Null elements are skipped.
 */
@JsonDeserialize(using = FixedBinds.FixedDeserializer.class)
public class FixedBinds
  extends Binds {

  public FixedBinds(Bind... binds) {
    super(binds);
  }

  public static class FixedDeserializer
    extends JsonDeserializer<Binds> {

    @Override
    public Binds deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
      ArrayList<Bind> binds = new ArrayList<>();
      ObjectCodec oc = jsonParser.getCodec();
      // The tree holds the entire value at once, and elements() yields nothing for a scalar, so a
      // non-container token produces an empty FixedBinds.
      JsonNode node = oc.readTree(jsonParser);

      for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
        final JsonNode element = it.next();
        // Without this check, asText() on a JSON null would return the text "null", and that text
        // would reach the parser.
        if (!element.equals(NullNode.getInstance())) {
          binds.add(FixedBindParser.parse(element.asText()));
        }
      }
      return new FixedBinds(binds.toArray(new Bind[0]));
    }
  }

}
