package com.quatetro.openhr.message.parser;

/**
 * Parses extract-data requests, laid out as extract-technical-data requests.
 */
class ExtractDataRequestParser extends ExtractTechnicalDataRequestParser {
}
