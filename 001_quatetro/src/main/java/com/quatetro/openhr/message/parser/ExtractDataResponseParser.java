package com.quatetro.openhr.message.parser;

/**
 * Parses extract-data responses, laid out as extract-technical-data responses.
 */
class ExtractDataResponseParser extends ExtractTechnicalDataResponseParser {
}
