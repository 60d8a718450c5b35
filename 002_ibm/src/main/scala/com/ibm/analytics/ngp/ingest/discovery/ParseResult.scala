/*
 * Pairs a parsed double value with the Format that produced it.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.text.Format;

trait ParseResult extends Serializable {
    def getFormat(): Format
    def getValue(): Double
}
