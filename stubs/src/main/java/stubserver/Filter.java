/*
 * Part of the stand-in server (not the real product): evaluates the OData $filter expressions
 * that the clients send (eq ne gt ge lt le, and, or, not, parentheses, substringof, startswith,
 * endswith, tolower, toupper; paths with '/') on a JSON item.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Splits the expression into tokens in the constructor, then matches parses and evaluates them in
 * one recursive-descent pass that shares the next cursor. The levels nest as or, then and, then
 * comparison, then operand. Unlike OData's typed comparison, two values are compared as numbers
 * when both parse as doubles and as text otherwise, and null orders below every other value, so "x
 * gt null" is true for any non-null x.
 */
public class Filter {
    private final List<String> tokens = new ArrayList<String>();
    private int next;
    private final JsonNode item;

    private Filter(String expression, JsonNode item) {
        this.item = item;
        for (int i = 0; i < expression.length();) {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')' || c == ',') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '\'') {
                StringBuilder literal = new StringBuilder("'");
                for (i++; i < expression.length(); i++) {
                    if (expression.charAt(i) == '\'') {
                        if (i + 1 < expression.length() && expression.charAt(i + 1) == '\'') {
                            literal.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        literal.append(expression.charAt(i));
                    }
                }
                i++;
                tokens.add(literal.toString());
            } else {
                int start = i;
                while (i < expression.length() && "() ,'".indexOf(expression.charAt(i)) < 0
                        && !Character.isWhitespace(expression.charAt(i))) {
                    i++;
                }
                String word = expression.substring(start, i);
                // typed literals such as guid'…' and datetime'…' stand for their text
                if (i < expression.length() && expression.charAt(i) == '\''
                        && (word.equalsIgnoreCase("guid") || word.equalsIgnoreCase("datetime"))) {
                    continue;
                }
                tokens.add(word);
            }
        }
    }

    /** Whether the item satisfies the expression. */
    public static boolean matches(String expression, JsonNode item) {
        Filter filter = new Filter(expression, item);
        Object result = filter.or();
        if (filter.next != filter.tokens.size()) {
            throw new IllegalArgumentException("Cannot read the filter: " + expression);
        }
        return Boolean.TRUE.equals(result);
    }

    private String peek() {
        return next < tokens.size() ? tokens.get(next) : "";
    }

    private Object or() {
        Object left = and();
        while (peek().equalsIgnoreCase("or")) {
            next++;
            Object right = and();
            left = Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right);
        }
        return left;
    }

    private Object and() {
        Object left = comparison();
        while (peek().equalsIgnoreCase("and")) {
            next++;
            Object right = comparison();
            left = Boolean.TRUE.equals(left) && Boolean.TRUE.equals(right);
        }
        return left;
    }

    private Object comparison() {
        if (peek().equalsIgnoreCase("not")) {
            next++;
            return !Boolean.TRUE.equals(comparison());
        }
        Object left = operand();
        String op = peek().toLowerCase();
        if (!op.matches("eq|ne|gt|ge|lt|le")) {
            return left;
        }
        next++;
        Object right = operand();
        int order = compare(left, right);
        switch (op) {
        case "eq":
            return order == 0;
        case "ne":
            return order != 0;
        case "gt":
            return order > 0;
        case "ge":
            return order >= 0;
        case "lt":
            return order < 0;
        default:
            return order <= 0;
        }
    }

    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        String a = left.toString(), b = right.toString();
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException notNumbers) {
            return a.compareTo(b);
        }
    }

    private Object operand() {
        String token = tokens.get(next++);
        if (token.equals("(")) {
            Object value = or();
            next++; // )
            return value;
        }
        if (token.startsWith("'")) {
            return token.substring(1);
        }
        if (peek().equals("(")) {
            next++;
            List<Object> args = new ArrayList<Object>();
            while (!peek().equals(")")) {
                args.add(or());
                if (peek().equals(",")) {
                    next++;
                }
            }
            next++;
            return function(token.toLowerCase(), args);
        }
        if (token.equals("null")) {
            return null;
        }
        if (token.equals("true") || token.equals("false")) {
            return Boolean.valueOf(token);
        }
        if (token.matches("-?[0-9.]+[LMDdmf]?")) {
            return token.replaceAll("[LMDdmf]$", "");
        }
        return value(item, token);
    }

    private static Object function(String name, List<Object> args) {
        String first = args.isEmpty() || args.get(0) == null ? null : args.get(0).toString();
        String second = args.size() < 2 || args.get(1) == null ? null : args.get(1).toString();
        switch (name) {
        case "substringof":
            // Both strings are lowercased, so substringof, startswith and endswith match
            // case-insensitively here, unlike the OData functions, which are case-sensitive.
            return first != null && second != null && second.toLowerCase().contains(first.toLowerCase());
        case "startswith":
            return first != null && second != null && first.toLowerCase().startsWith(second.toLowerCase());
        case "endswith":
            return first != null && second != null && first.toLowerCase().endsWith(second.toLowerCase());
        case "tolower":
            return first == null ? null : first.toLowerCase();
        case "toupper":
            return first == null ? null : first.toUpperCase();
        default:
            throw new IllegalArgumentException("Unknown filter function " + name);
        }
    }

    /** The value at a path such as organization/subTenant/id (a boolean stays a boolean). */
    static Object value(JsonNode item, String path) {
        JsonNode node = item;
        for (String segment : path.split("/")) {
            node = node == null ? null : node.get(segment);
        }
        if (node == null || node.isNull()) {
            return null;
        }
        return node.isBoolean() ? (Object) node.asBoolean() : node.isValueNode() ? node.asText() : node.toString();
    }
}
