/*
 * Reads a self-service response as a stream of sub-messages, each with an 8-digit length and a
 * two-character code, until the HZ code ends it. Each code picks a fixed layout. Some codes pass
 * this parser's reader, writer and callback handler to a nested request or response parser.
 * Unknown codes are read as one field sized from the length.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses self-service OpenHR responses.
 */
class SelfServiceResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// The attribute is set before the loop, so it is already in place while nested parsers
		// run.
		Context.getContext().setAttribute("self-service", "true");
		
		// The loop has no count: it ends only on HZ, or when a read throws.
		while (true) {
			open("message");
			// len is used only for unknown codes; for example, length 12 gives a 10-character data
			// field.
			int len = integer("length", 8);
			String code = string("code", 2);
			if ("HZ".equals(code)) {
				// HZ closes its message element here because the break skips the close at the
				// bottom of the loop.
				close();
				break;
			} else if ("H1".equals(code)) {
				open("data");
				String returnCode = string("returnCode", 2);
				string("roleTemplate", 20);
				string("roleParameter", 64);
				string("population", 20);
				string("dataStructure", 2);
				// The dossier list appears only on return code 00; a zero count writes no dossiers
				// element.
				if ("00".equals(returnCode)) {
					int count = integer("dossierCount", 4);
					if (count > 0) {
						open("dossiers");
						for (int i = 0; i < count; i++) {
							string("dossier", 9);
						}
						close();
					}
				}
				close();
			} else if ("HC".equals(code)) {
				open("data");
				string("population", 20);
				string("domain", 20);
				close();
			} else if ("HB".equals(code)) {
				open("data");
				char callType = character("callType");
				string("returnCode", 2);
				character("instanciated");
				// Call type S replaces the dossier and step numbers (9+6+6 = 21 characters) and,
				// later, the step ids (6+6 = 12) with fillers, so both layouts keep the same
				// width.
				if ('S' == callType) {
					filler(21);
				} else {
					string("newDossierNumber", 9);
					string("stepNumber", 6);
					string("newStepNumber", 6);
				}
				string("guidedProcess", 8);
				if ('S' == callType) {
					filler(12);
				} else {
					string("stepId", 6);
					string("newStepId", 6);
				}
				string("stepStatus", 2);
				string("newStepStatus", 2);
				close();
			} else if ("97".equals(code)) {
				// The 97 code was already read as the message code, so the code-less error variant
				// is used.
				parseErrorsWithoutCode();
			} else if ("HF".equals(code)) {
				open("data");
				string("returnCode", 2);
				string("guidedProcessId", 9);
				string("stepNumber", 6);
				character("type");
				string("target", 200);
				string("userId", 25);
				string("roleTemplate", 20);
				string("roleParameter", 64);
				close();
			} else if ("HK".equals(code)) {
				open("data");
				string("onError", 9);
				string("outOfDate", 9);
				string("storageFactor", 3);
				close();
			} else if ("HD".equals(code)) {
				open("data");
				string("returnCode", 2);
				close();
			} else if ("2X".equals(code)) {
				open("data");
				// The nested parser shares this reader, writer and callback handler and continues
				// from the current position inside the data element.
				GetDossierDataRequestParser parser = new GetDossierDataRequestParser();
				parser.parse(getReader(), getWriter(), getCallbackHandler());
				close();
			} else if ("7X".equals(code)) {
				open("data");
				GetDossierDataResponseParser parser = new GetDossierDataResponseParser();
				parser.parse(getReader(), getWriter(), getCallbackHandler());
				close();
			} else if ("3X".equals(code)) {
				open("data");
				UpdateDossierRequestParser parser = new UpdateDossierRequestParser();
				parser.parse(getReader(), getWriter(), getCallbackHandler());
				close();
			} else if ("8X".equals(code)) {
				open("data");
				UpdateDossierResponseParser parser = new UpdateDossierResponseParser();
				parser.parse(getReader(), getWriter(), getCallbackHandler());
				close();
			} else {
				// Unknown message: the length includes the two code characters
				string("data", len - 2);
			}
			close();
		}
	}

}
