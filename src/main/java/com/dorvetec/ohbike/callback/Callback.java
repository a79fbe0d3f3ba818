package com.dorvetec.ohbike.callback;

public interface Callback {
}
