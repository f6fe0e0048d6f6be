package com.vmware.cloudclient.startup;

import java.io.IOException;
import java.util.ArrayList;

import org.springframework.shell.Bootstrap;
import org.springframework.shell.converters.ArrayConverter;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.ExecutionProcessor;
import org.springframework.shell.core.ExecutionStrategy;
import org.springframework.shell.core.JLineShellComponent;
import org.springframework.shell.core.SimpleExecutionStrategy;
import org.springframework.shell.event.ParseResult;

/**
 * Starts Spring Shell once the EULA has been accepted. The language and country arguments belong
 * to CloudClient and never reach the shell, which would otherwise run them as a command and exit.
 */
public class CloudClientBootstrap {

    public static void main(String[] args) throws IOException {
        Bootstrap.main(new String[0]);
    }

    /**
     * The shell of CloudClient, registered as the bean "shell" in spring-shell-plugin.xml. Commands that are {@link ExecutionProcessor}s print their own
     * result in afterReturningInvocation, so the shell does not print it a second time. Every array
     * option has its own converter, so Spring Shell's generic ArrayConverter, which the parser
     * might pick first, is taken out.
     */
    public static class CloudClientShell extends JLineShellComponent {
        private final ExecutionStrategy executionStrategy = new CloudClientExecutionStrategy();

        @Override
        public void afterPropertiesSet() {
            super.afterPropertiesSet();
            for (Converter<?> converter : new ArrayList<Converter<?>>(getSimpleParser().getConverters())) {
                if (converter instanceof ArrayConverter) {
                    getSimpleParser().remove(converter);
                }
            }
        }

        @Override
        protected ExecutionStrategy getExecutionStrategy() {
            return executionStrategy;
        }
    }

    static class CloudClientExecutionStrategy extends SimpleExecutionStrategy {
        @Override
        public Object execute(ParseResult parseResult) throws RuntimeException {
            if (!(parseResult.getInstance() instanceof ExecutionProcessor)) {
                return super.execute(parseResult);
            }
            try {
                super.execute(parseResult);
            } catch (RuntimeException reported) {
                // afterThrowingInvocation has printed the error; beforeInvocation refuses a
                // command by handing back a ParseResult without a method, which Spring Shell
                // rejects here, after the reason has been printed.
            }
            return null;
        }
    }
}
