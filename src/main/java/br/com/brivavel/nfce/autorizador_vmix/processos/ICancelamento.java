package br.com.brivavel.nfce.autorizador_vmix.processos;

/**
 * Tipo passado a VmixAutorizador no envio de evento de cancelamento (RecepcaoEvento). Nao tem membros;
 * null e o caso normal.
 */
public interface ICancelamento {
}
