package com.linecorp.linesdk;
// TEMP local only; never commit.
public enum LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }
