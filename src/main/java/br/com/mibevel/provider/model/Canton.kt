package br.com.mibevel.provider.model

data class Canton(val name: String)
