package com.vmware.cloudclient.core.output;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.vcac.platform.rest.data.PagedResources;

import dynamicops.api.client.ApiCollectionResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import jline.console.ConsoleReader;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Utility class for handling user input/output.
 *
 */
@Component
public class UserIO {

	private static final Logger logger = LoggerFactory.getLogger(UserIO.class);

	/**
	 * Returns the provided value if it is not empty. Otherwise prompts the
	 * user to enter a value and returns what was entered.
	 */
	public String promptForValueIfNotProvided(String providedValue,
			String prompt) {
		return promptForValueIfNotProvided(providedValue, prompt, false);
	}
	
	/**
	 * Simply prompts user for a value.
	 */
	public String promptForValue(String prompt) {
		return promptForValueIfNotProvided(null, prompt);
	}
	
	/**
	 * Prints a given message to the user.
	 */
	public void printMessage(String message) {
		Message.Instance.show(message);
	}
	

	/**
	 * Prompts the user for a non-echoing value (i.e. use for passwords).
	 * If user already provided a value, just return that.
	 */
	public String securePromptForValueIfNotProvided(String providedValue,
			String prompt) {
		return promptForValueIfNotProvided(providedValue, prompt, true);
	}

	/**
	 * A null or empty providedValue triggers a prompt; any other value is returned unchanged. In
	 * secure mode, typed characters echo as '*'. A new ConsoleReader is created for each prompt.
	 */
	public String promptForValueIfNotProvided(String providedValue,
			String prompt, boolean secure) {
		String input = providedValue;
		if (StringUtils.isEmpty(input)) {
			try {
				ConsoleReader reader = new ConsoleReader();
				try {
					// must disable event expansion to ensure that passwords aren't clobbered
					reader.setExpandEvents(false);

					if(secure){
						input = reader.readLine(prompt, '*');
					} else {
						input = reader.readLine(prompt);
					}
				} finally {
					reader.shutdown();
				}

			} catch (IOException e) {
				// Console read failures become IllegalStateException, not CloudClientException.
				throw new IllegalStateException("Error trying to read user input", e);
			}
		}

		return input;
	}

	/**
	 * Generate an output string based on a response, response format and the file to write to. This string will
	 * contain a formatted JSON, TABLE or CSV string based on the response and the response format. If the output
	 * file is not provided the formatted response is returned, which is rendered by
	 * the CLI back to the user. If a file is specified, a simple message indicating the output file will
	 * be returned by this method instead.
	 */
	public String prepareOutputString(Object response, ResponseFormat responseFormat, String includeList, File file,
			boolean processJson) {
		Assert.notNull(responseFormat, "responseFormat is required");
		String formattedResponse;
		// A FileNotFoundException from opening the file is an IOException, so it is caught below
		// too. The writer is closed, flushing the file, before the path notice replaces the
		// result.
		try (PrintWriter pw = getPrintWriter(file)) {
			// Only JSON has an embedded renderer, so any other format falls back to normal
			// rendering, with a warning.
			if (!responseFormat.equals(ResponseFormat.JSON) && processJson) {
				logger.warn(Message.Instance.get("incompatible.parameters", responseFormat.toString()));
				formattedResponse = responseFormat.render(response, includeList, false);
			} else {
				formattedResponse = responseFormat.render(response, includeList, processJson);
			}
			pw.println(formattedResponse);
		} catch(IOException e) {
			logger.error("Error rendering response. [response={}] [format={}] [includeList={}] [file={}",
					ToStringBuilder.reflectionToString(response), responseFormat, includeList, file);
			throw new CloudClientException("responseFormat.error",e);
		}

		// When the output goes to a real file, the caller gets only a notice with the absolute
		// path. With no file or "-", it gets the formatted text itself.
		if (file != null && !isStandardOutput(file)) {
			formattedResponse = "Output written to: " + file.getAbsolutePath();
		}
		return formattedResponse;
	}
	
	/** Render the response string to the stream (or a file) like in the method above except
	 * that this one is only meant to be used to output text responses (Ex: Improper PS exception message)
	 */
	public String prepareOutputString(String response, File file) {
	    String formattedResponse = response;
		try (PrintWriter pw = getPrintWriter(file)) {
			pw.println(formattedResponse);
		} catch(IOException e) {
			throw new CloudClientException("responseFormat.error",e);
		}

		if (file != null && !isStandardOutput(file)) {
			formattedResponse = "Output written to: " + file.getAbsolutePath();
		}
		return formattedResponse;
		
	}

	public String prepareOutputString(Object response, ResponseFormat responseFormat, String includeList, File file) {
		return prepareOutputString(response, responseFormat, includeList, file, false);
	}

	/**
	 * Generate an output string based on a response, next page indicator,
	 * response format and the file to write to.
	 */
	public String prepareOutputString(Object response, Collection<?> nextPage, Pageable pageable,
									  ResponseFormat responseFormat, String includeList, File file, boolean processJson) {
		Assert.notNull(pageable, "'pageable' cannot be null");
		// This text is kept only when the checks below find no further pages, e.g. "[page=3 of
		// 3]".
		String moreData = String.format(" of %d", pageable.getPageNumber());

		// Detect last page of our Paged object, so we can set the 'moreData' text, correctly.
		if (response instanceof WapiPage) {
			WapiPage<?> wapiResponse = (WapiPage<?>)response;

			// The page count is rounded up: 45 items at page size 20 give ceil(2.25) = 3, so only
			// page 3 shows no "more pages". A page size of 0 gives an infinite or NaN count, which
			// never matches the page number.
			Double totalNoOfPages = Math.ceil((double)wapiResponse.getTotalCount() / (double)pageable.getPageSize());
			if (totalNoOfPages != pageable.getPageNumber()) {
				moreData = " (more pages available)";
			}
		} else if (response instanceof PagedResources) {
			PagedResources<?> pagedResponse = (PagedResources<?>)response;
			// Taken from the response metadata instead of being computed.
			long totalNoOfPages = pagedResponse.getMetadata().getTotalPages();

			if (totalNoOfPages != pageable.getPageNumber()) {
				moreData = " (more pages available)";
			}

			// Since this is a paged object, content is stored in a 'content' field.
			response = pagedResponse.getContent();
		} else if (response instanceof ApiCollectionResult) {
			ApiCollectionResult<?> apiCollectionResult = (ApiCollectionResult<?>)response;

			Double totalNoOfPages = Math.ceil((double)apiCollectionResult.getTotalCount() / (double)pageable.getPageSize());
			if (totalNoOfPages != pageable.getPageNumber()) {
				moreData = " (more pages available)";
			}

			// Since this is a paged object, content is stored in an 'items' field.
			response = apiCollectionResult.getItems();
		} else if (nextPage != null && nextPage.size() > 0) {
			// Used only for response types not handled above. A non-empty nextPage means more data
			// exists.
			moreData = " (more pages available)";
		}

		String output = prepareOutputString(response, responseFormat, includeList, file, processJson);
		// JSON output gets no paging summary, so it stays a single JSON document.
		if (responseFormat != ResponseFormat.JSON) {
			String tableMetaData = String.format("\nShowing results for [page=%d%s] [pageSize=%d].",
					pageable.getPageNumber(), moreData, pageable.getPageSize());
			output += tableMetaData;
		}
		return output;
	}

	public String prepareOutputString(Object response, Collection<?> nextPage, Pageable pageable,
			ResponseFormat responseFormat, String includeList, File file) {
		return prepareOutputString(response, nextPage, pageable, responseFormat, includeList, file, false);
	}

	private PrintWriter getPrintWriter(File file) throws FileNotFoundException {
		PrintWriter pw;
		// A file named "-" means standard output. The text is buffered here and then discarded,
		// and the caller prints the returned string instead.
		if (file != null && !isStandardOutput(file)) {
			pw = new PrintWriter(file);
		} else {
			StringWriter writer = new StringWriter();
			pw = new PrintWriter(new BufferedWriter(writer), true);
		}
		return pw;
	}

	private static boolean isStandardOutput(File file) {
		return file != null && file.getName().equals("-");
	}
}
