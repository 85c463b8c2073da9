/*
 * Turns a snippet template string into a completion item by walking it one character at a time
 * into a CodeSnippet. It recognises $N with a single digit, ${N} and ${N:default} placeholders,
 * and the escapes \$ and \\. Every other character, including a $ that starts none of these,
 * becomes plain text.
 */
package com.galvimex.mobilelatex;

import io.github.rosemoe.sora.lang.completion.SimpleSnippetCompletionItem;
import io.github.rosemoe.sora.lang.completion.SnippetDescription;
import io.github.rosemoe.sora.lang.completion.snippet.CodeSnippet;

import kotlin.text.StringsKt;

public final class LatexCompletionItems {

    /**
     * Example: \frac{${1:a}}{$2} yields the plain text \frac{, placeholder 1 with default a, the
     * plain text }{, placeholder 2, and the plain text }.
     */
    public static SimpleSnippetCompletionItem fromTemplate(String label, String desc, String template, int priority) {
        CodeSnippet.Builder builder = new CodeSnippet.Builder();
        int index = 0;
        while (index < template.length()) {
            char c = template.charAt(index);
            if (c == '$') {
                int next = index + 1;
                // Only one digit is read, so $10 becomes placeholder 1 followed by the text 0.
                if (next < template.length() && Character.isDigit(template.charAt(next))) {
                    int digit = Integer.parseInt(String.valueOf(template.charAt(next)));
                    builder.addPlaceholder(digit);
                    index += 2;
                } else if (next < template.length() && template.charAt(next) == '{') {
                    // The first } after the $ ends the placeholder, so a default can't contain }.
                    // With no } at all, the $ is kept as text and scanning goes on at the {.
                    int end = StringsKt.indexOf(template, '}', index, false);
                    if (end != -1) {
                        String content = template.substring(index + 2, end);
                        int colon = StringsKt.indexOf(content, ':', 0, false);
                        if (colon != -1) {
                            String numPart = content.substring(0, colon);
                            // A non-numeric number part, as in ${x:y}, makes parseInt throw
                            // NumberFormatException.
                            int digit = Integer.parseInt(numPart);
                            String placeholderText = content.substring(colon + 1);
                            builder.addPlaceholder(digit, placeholderText);
                        } else {
                            int digit = Integer.parseInt(content);
                            builder.addPlaceholder(digit);
                        }
                        index = end + 1;
                    } else {
                        builder.addPlainText("$");
                        index++;
                    }
                } else {
                    builder.addPlainText("$");
                    index++;
                }
            } else if (c == '\\' && index + 1 < template.length() && 
                       (template.charAt(index + 1) == '$' || template.charAt(index + 1) == '\\')) {
                // Escape sequence: \$ -> $, \\ -> \
                builder.addPlainText(String.valueOf(template.charAt(index + 1)));
                index += 2;
            } else {
                builder.addPlainText(String.valueOf(c));
                index++;
            }
        }
        CodeSnippet snippet = builder.build();
        snippet.getClass();
        return new SimpleSnippetCompletionItem(label, desc, new SnippetDescription(priority, snippet, true));
    }
}
