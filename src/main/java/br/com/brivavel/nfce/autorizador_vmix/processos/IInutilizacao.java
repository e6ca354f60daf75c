package br.com.brivavel.nfce.autorizador_vmix.processos;

/**
 * Tipo passado a VmixAutorizador no envio de inutilizacao (NfeInutilizacao). Nao tem membros;
 * null e o caso normal.
 */
public interface IInutilizacao {
}
