package com.altero.pugpig.datasource;

/**
 * The pages of a downloaded edition.
 */
public interface DocumentExtendedDataSource {
    int numberOfPages();

    /**
     * In PageListDataSource, page numbers count from 0, like list indexes.
     */
    String titleForPageNumber(int pageNumber);

    String summaryForPageNumber(int pageNumber);
}
